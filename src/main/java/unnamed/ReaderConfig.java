/*
 * Holds one card record as separate string properties, a long id and a string array, each with its
 * own getter and setter. No property depends on another, so they can be set in any order and a
 * record can be only partly filled.
 */
package unnamed;

/**
 * Plain value holder. Every setter stores its argument as given, with no validation or copying.
 * Unset fields stay null, or 0 for id. The getters and setters follow the columns of
 * smartcard_details; note also carries a process log row's status.
 */
public class ReaderConfig extends BaseConfig{
    private String readerName;
    /**
     * Sync and processed state are kept as strings, not booleans; whatever text the caller sets
     * comes back unchanged.
     */
    private String isSync;
    private String onEmailDate;
    /**
     * getFiles returns this same array, so changes a caller makes to it are visible through this
     * object too.
     */
    private String[] files;
    private String location;
    /**
     * The row id; a process log row carries its own log id here.
     */
    private long id;
    private String name;
    private String nric;
    private String oldIc;
    /**
     * Every date here is a plain string; no format is checked or converted.
     */
    private String dateOfBirth;
    private String placeOfBirth;
    private String expiryDate;
    /**
     * The three address lines are kept as separate fields; nothing here joins them.
     */
    private String address1;
    private String gender;
    private String address2;
    private String address3;
    private String postcode;
    private String city;
    private String state;
    /**
     * issuedDate and dateOfIssue are separate fields with separate accessors; setting one does not
     * change the other.
     */
    private String issuedDate;
    private String race;
    private String religion;
    private String citizenship;
    private String dateOfIssue;
    private String eastMalaysiaOrigin;
    private String handCode;
    /**
     * onSaveDate, onBatchDate and onEmailDate are also independent strings; setting one does not
     * touch the others.
     */
    private String onSaveDate;
    private String onBatchDate;
    private String isProcessed;
    private String tag;
    private String note;

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    public String getOnEmailDate() {
        return onEmailDate;
    }

    public void setOnEmailDate(String onEmailDate) {
        this.onEmailDate = onEmailDate;
    }

    public String[] getFiles() {
        return files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNric() {
        return nric;
    }

    public void setNric(String nric) {
        this.nric = nric;
    }

    public String getOldIc() {
        return oldIc;
    }

    public void setOldIc(String oldIc) {
        this.oldIc = oldIc;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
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

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public String getEastMalaysiaOrigin() {
        return eastMalaysiaOrigin;
    }

    public void setEastMalaysiaOrigin(String eastMalaysiaOrigin) {
        this.eastMalaysiaOrigin = eastMalaysiaOrigin;
    }

    public String getHandCode() {
        return handCode;
    }

    public void setHandCode(String handCode) {
        this.handCode = handCode;
    }

    public String getOnSaveDate() {
        return onSaveDate;
    }

    public void setOnSaveDate(String onSaveDate) {
        this.onSaveDate = onSaveDate;
    }

    public String getOnBatchDate() {
        return onBatchDate;
    }

    public void setOnBatchDate(String onBatchDate) {
        this.onBatchDate = onBatchDate;
    }

    public String getIsProcessed() {
        return isProcessed;
    }

    public void setIsProcessed(String isProcessed) {
        this.isProcessed = isProcessed;
    }

    public String getReaderName() {
        return readerName;
    }

    public void setReaderName(String readerName) {
        this.readerName = readerName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
