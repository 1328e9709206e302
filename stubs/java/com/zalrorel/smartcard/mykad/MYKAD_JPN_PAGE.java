/*
 * Stand-in for the card reader maker's SDK, which is not to be had. The JPN layout here is this
 * stand-in's own: page selectors are four bytes, page number first, and each page's length is the
 * end of its last field in MYKAD_JPN_DATA.
 */
package com.zalrorel.smartcard.mykad;

public enum MYKAD_JPN_PAGE {
    JPN_PAGE_1("01000100", 190),
    JPN_PAGE_2("02000100", 4000),
    JPN_PAGE_3("03000100", 1196),
    JPN_PAGE_4("04000100", 148);

    private final String page;
    private final short totalDataLength;

    MYKAD_JPN_PAGE(String page, int totalDataLength) {
        this.page = page;
        this.totalDataLength = (short) totalDataLength;
    }

    public String getPage() {
        return page;
    }

    public short getTotalDataLength() {
        return totalDataLength;
    }
}
