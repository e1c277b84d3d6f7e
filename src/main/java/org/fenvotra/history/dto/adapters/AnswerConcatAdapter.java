/*
 * Collects the JSON text of each member value of an object and strips its first and last
 * characters, so AnswerConcat.toJson can join the entries back as members.
 */
package org.fenvotra.history.dto.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

import org.fenvotra.history.dto.AnswerConcat;

public class AnswerConcatAdapter implements JsonDeserializer<AnswerConcat> {
    @Override
    public AnswerConcat deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();
        AnswerConcat concat = new AnswerConcat();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String day = entry.getValue().toString();
            // Values of ten characters or fewer are dropped. {"k":[1,2,3]}, which has 13
            // characters, is kept as "k":[1,2,3].
            if (day.length() > 10) {
                day = day.substring(1, day.length() - 1);
                concat.getDays().add(day);
            }
        }
        return concat;
    }
}
