/*
 * Stand-in for the card reader maker's SDK, which is not to be had. Offsets are within each
 * field's page (MYKAD_JPN_PAGE) and are this stand-in's own layout.
 */
package com.zalrorel.smartcard.mykad;

public enum MYKAD_JPN_DATA {
    // page 1: personal data
    GMPC_NAME(0, 80), ID_NUM(80, 13), OLD_ID_NUM(93, 8), GENDER(101, 1), BIRTH_DATE(102, 4),
    BIRTH_PLACE(106, 25), RACE(131, 25), RELIGION(156, 11), CITIZENSHIP(167, 18), EAST_MALAYSIA(185, 1),
    DATE_ISSUED(186, 4),
    // page 2: photo
    PHOTO(0, 4000),
    // page 3: the two thumbprint templates
    FINGER_PRINT_1(0, 598), FINGER_PRINT_2(598, 598),
    // page 4: address
    ADDRESS_1(0, 30), ADDRESS_2(30, 30), ADDRESS_3(60, 30), POSTCODE(90, 3), CITY(93, 25), STATE(118, 30);

    private final short offset;
    private final short length;

    MYKAD_JPN_DATA(int offset, int length) {
        this.offset = (short) offset;
        this.length = (short) length;
    }

    public short getOffset() {
        return offset;
    }

    public short getLength() {
        return length;
    }
}
