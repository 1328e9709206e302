package unnamed;

/**
 * Fields every stored record has besides its card data: when it was created and last changed, and
 * where its IC image and camera image are kept.
 */
public class BaseConfig {
    private String createdDate;
    private String modifiedDate;
    private String icImagePath;
    private String cameraImagePath;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getIcImagePath() {
        return icImagePath;
    }

    public void setIcImagePath(String icImagePath) {
        this.icImagePath = icImagePath;
    }

    public String getCameraImagePath() {
        return cameraImagePath;
    }

    public void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }
}
