/*
 * Reads a JSON object whose member values are arrays of link objects and flattens every array, in
 * member order, into one Links list. The keys are dropped. For example, {"a":[x,y],"b":[z]} yields
 * x, y, z.
 */
package org.fenvotra.history.dto.adapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Map;

import org.fenvotra.history.dto.Days;
import org.fenvotra.history.dto.Link;
import org.fenvotra.history.dto.Links;

public class LinksAdapter implements JsonDeserializer<Links> {
    private Gson gson;

    public LinksAdapter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Days.class, new DaysAdapter());
        this.gson = gsonBuilder.create();
    }

    @Override
    public Links deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        Links linksList = new Links();
        for (Map.Entry<String, JsonElement> jsonEntry : jsonObject.entrySet()) {
            // Writing the value out and parsing it again gives the same array. A value that is not
            // an array fails this cast with ClassCastException.
            JsonArray jsonArray = (JsonArray) new JsonParser().parse(String.valueOf(jsonEntry.getValue()));
            for (Object aJsonArray : jsonArray) {
                JsonObject linkObject = (JsonObject) aJsonArray;
                // Each element must be an object. It is mapped onto Link by this adapter's own
                // Gson, not by the context.
                Link link = gson.fromJson(linkObject, Link.class);
                linksList.getLinks().add(link);
            }
        }
        return linksList;
    }
}
