package library;

import org.json.JSONObject;

/**
 * Receives the end of a background job, such as UserFunctions.getAllQuestions.
 */
public interface AsyncResponse {
    /**
     * Called once the job ends, with its JSON result.
     */
    void processFinish(JSONObject output);
}
