// Stand-in for a private JSON helper library (not served here): turns an object into JSON with Gson.
package lib.json.core;

import com.google.gson.Gson;

public class JsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
