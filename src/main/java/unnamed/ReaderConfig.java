package unnamed;

/**
 * Plain value holder. Every setter stores its argument as given, with no validation or copying.
 * Unset fields stay null, or 0 for expiryTime.
 */
public class ReaderConfig extends BaseConfig{
    private String readerName;
    private String productCode;
    private String companyName;
    private String[] allowedModules;
    private String owner;
    /**
     * Held apart from expiryDate, and nothing in this class keeps the two in step.
     */
    private long expiryTime;
    private String licenseKey;
    private String hashValue;
    private String saltValue;
    private String batchRefNo;
    private String deviceName;
    private String expiryDate;
    /**
     * Stored as given; this class does not read or check its characters.
     */
    private String moduleFlags;
    private String licenseType;
    /**
     * Kept as text; nothing here checks that it holds a number.
     */
    private String seatCount;
    private String customerName;
    private String contactEmail;
    private String supportPhone;
    private String version;
    private String issuedDate;
    private String region;
    private String clientId;
    private String serverUrl;
    private String apiKey;
    private String organization;
    private String department;
    private String location;
    private String notes;
    private String status;
    private String tag;
    private String description;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * config.
     */
    public String[] getAllowedModules() {
        return allowedModules;
    }

    /**
     * Keeps a reference to the caller's array, so later changes to that array are visible here.
     */
    public void setAllowedModules(String[] allowedModules) {
        this.allowedModules = allowedModules;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * A raw long; this class fixes no unit or epoch for it.
     */
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /**
     * Hash and salt are set independently; changing one never touches the other.
     */
    public String getHashValue() {
        return hashValue;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    public String getSaltValue() {
        return saltValue;
    }

    public void setSaltValue(String saltValue) {
        this.saltValue = saltValue;
    }

    public String getBatchRefNo() {
        return batchRefNo;
    }

    public void setBatchRefNo(String batchRefNo) {
        this.batchRefNo = batchRefNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getModuleFlags() {
        return moduleFlags;
    }

    public void setModuleFlags(String moduleFlags) {
        this.moduleFlags = moduleFlags;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(String seatCount) {
        this.seatCount = seatCount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Stored and returned unchanged, like every other field here.
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
