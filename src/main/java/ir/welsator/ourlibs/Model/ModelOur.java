package ir.welsator.ourlibs.Model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Answer of /apps/services. The parts are kept as JSON trees so that new Gson().toJson(model)
 * gives back the keys ServiceHelper's parsers read: services, products and bazbin.
 */
public class ModelOur {
    private JsonArray services;
    private JsonObject products;
    private JsonObject bazbin;

    public JsonArray getServices() {
        return services;
    }
}
