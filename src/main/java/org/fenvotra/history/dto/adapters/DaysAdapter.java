/*
 * Builds a Days value from a JSON object whose keys are dates and whose values are arrays of
 * article objects. Each member becomes one Articles with its key as the date. It holds the array's
 * elements, read as Article by a plain Gson. The Articles are appended in member order.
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

import org.fenvotra.history.dto.Article;
import org.fenvotra.history.dto.Articles;
import org.fenvotra.history.dto.Days;

public class DaysAdapter implements JsonDeserializer<Days> {
    private Gson gson;

    public DaysAdapter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        this.gson = gsonBuilder.create();
    }

    @Override
    public Days deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        Days days = new Days();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String date = entry.getKey();
            // The value is written out and parsed again into the same array. A value that is not
            // an array fails the cast with ClassCastException.
            JsonArray jsonMessage = (JsonArray) new JsonParser().parse(String.valueOf(entry.getValue()));

            Articles articles = new Articles();
            for (Object anJsonMessage : jsonMessage) {
                // Every array element must be an object, or this cast throws.
                JsonObject object = (JsonObject) anJsonMessage;
                Article article = gson.fromJson(object, Article.class);
                articles.getArticle().add(article);
            }
            articles.setDate(date);
            days.getArticles().add(articles);
        }
        return days;
    }
}
