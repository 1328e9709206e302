/*
 * Holds the card holder's fields as strings plus the raw photo bytes. Each field has a plain
 * getter and setter, and no value is checked. MyKadTerminal.readPersonalData creates one and reads
 * the personal and address pages of the card. It fills each field through its setter and leaves
 * the photo null unless the photo was asked for.
 */
package unnamed;

/**
 * Object to store card holder personal information and photo
 */
public class MyKadData {

    /**
     * Filled from the card with every run of whitespace collapsed to a single space.
     */
    private String name;
    /**
     * Filled with all asterisks removed from the card value.
     */
    private String idNumber;
    private String oldIdNumber;
    /**
     * Decoded from packed date bytes by BcdDateFormatter, then stored with every dash removed.
     */
    private String birthDate;
    private String birthPlace;
    private String gender;
    private String address1;
    private String address2;
    private String address3;
    /**
     * Hex digits of the raw postcode bytes, cut to the first 5 when 6 or more are present; for
     * example, the 6 digits 501000 become 50100.
     */
    private String postcode;
    private String city;
    private String state;
    private String race;
    private String religion;
    private String citizenship;
    /**
     * Decoded the same way as birthDate, with every dash removed.
     */
    private String dateIssued;
    private String eastMalaysia;
    private String extra;
    /**
     * Raw image bytes read from a separate card page; stays null when readPersonalData is called
     * without the photo.
     */
    private byte[] photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getOldIdNumber() {
        return oldIdNumber;
    }

    public void setOldIdNumber(String oldIdNumber) {
        this.oldIdNumber = oldIdNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship;
    }

    public String getExtra() {
        return extra;
    }

    public byte[] getPhoto() {
        return photo;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getPhoto.
     */
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getEastMalaysia() {
        return eastMalaysia;
    }

    public void setEastMalaysia(String eastMalaysia) {
        this.eastMalaysia = eastMalaysia;
    }

    public String getDateIssued() {
        return dateIssued;
    }

    public void setDateIssued(String dateIssued) {
        this.dateIssued = dateIssued;
    }
}
