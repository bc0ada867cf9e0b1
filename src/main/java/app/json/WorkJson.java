/*
 * Rebuilds a RecordingWork from a JSONObject in one call: it builds the mix first, then passes it
 * with every other field to the RecordingWork constructor.
 */
package app.json;

import app.recording.RecordingMix;
import app.recording.RecordingWork;

import org.json.JSONObject;

/**
 * Reads a work back from the JSON that RecordingWork.toJson writes (work.json and the editor's
 * saved baseline). id and owner are required; a missing text reads as "", a missing number as 0
 * and a missing flag as false. The mix is sanitized, so an unknown or missing effect becomes
 * "original" and EffectChain never sees a null effect.
 */
public final class WorkJson {
    private WorkJson() {
    }

    public static RecordingWork parseWork(JSONObject json) {
        try {
            JSONObject mixJson = json.optJSONObject("mix");
            RecordingMix mix = new RecordingMix();
            if (mixJson != null) {
                // Each mix field present in the object overrides the matching default of a fresh
                // RecordingMix; absent fields keep that default.
                mix = new RecordingMix((float) mixJson.optDouble("performance", mix.performance),
                        (float) mixJson.optDouble("accompaniment", mix.accompaniment),
                        mixJson.optString("effect", mix.effect),
                        (float) mixJson.optDouble("strength", mix.strength),
                        mixJson.optDouble("offsetMs", mix.offsetMs));
            }
            // Runs whether or not "mix" was present.
            mix.sanitize();
            // getString throws a JSONException when id or owner is missing; createdAt reads as 0
            // through optLong.
            return new RecordingWork(json.getString("id"), json.getString("owner"), json.optString("title"),
                    json.optString("scoreId"), json.optLong("createdAt"), json.optDouble("duration", 0),
                    json.optBoolean("interrupted"), json.optBoolean("exported"), json.optBoolean("hasAccompaniment"),
                    json.optBoolean("speaker"), json.optString("state"), json.optDouble("origin", 0),
                    json.optDouble("videoOrigin", 0), json.optDouble("microphoneOrigin", 0),
                    json.optDouble("accompanimentOrigin", 0), mix, json.optString("mediaType"));
        } catch (Throwable undeclared) {
            // JSONException is checked. rethrow passes it on unchanged, so parseWork declares
            // nothing and callers catch the original exception.
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
