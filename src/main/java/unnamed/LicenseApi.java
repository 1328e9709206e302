package unnamed;

/**
 * The licence server's API, as the application holds it.
 */
public interface LicenseApi {
}
