/*
 * Turns a JSON object into an Answer by reading each member value, in order, as one Days entry and
 * appending it. The member keys are dropped and the passed context is not used.
 */
package org.fenvotra.history.dto.adapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

import org.fenvotra.history.dto.Answer;
import org.fenvotra.history.dto.Days;

public class AnswerAdapter implements JsonDeserializer<Answer> {
    private Gson gson;

    public AnswerAdapter() {
        // DaysAdapter must be registered here, because the conversion in the loop goes through
        // this private Gson rather than the context.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Days.class, new DaysAdapter());
        this.gson = gsonBuilder.create();
    }

    @Override
    public Answer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        Answer answer = new Answer();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            Days item = gson.fromJson(entry.getValue(), Days.class);
            answer.getDays().add(item);
        }

        return answer;
    }
}
