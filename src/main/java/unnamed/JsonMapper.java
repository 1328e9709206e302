package unnamed;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

/**
 * Turns objects into JSON text and back. Properties the target class does not have are skipped.
 */
public class JsonMapper {
    private final ObjectMapper mapper = new ObjectMapper();

    public JsonMapper() {
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public String toJson(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    public <T> T fromJson(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }
}
