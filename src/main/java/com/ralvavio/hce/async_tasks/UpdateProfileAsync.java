/*
 * Sends a profile update on a background thread and turns the JsonResponse into one of two
 * listener calls on the UI thread. A failure is reported with the server's status code when there
 * is one.
 */
package com.ralvavio.hce.async_tasks;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.UpdateProfileRequest;

public class UpdateProfileAsync extends AsyncTask<Void, Void, JsonResponse> {

    public interface UpdateProfileListener {
        void onUpdateProfileSuccess();

        void onUpdateProfileFail(Integer statusCode);
    }

    private UpdateProfileRequest request;
    private UpdateProfileListener listener;

    public UpdateProfileAsync(UpdateProfileRequest request, UpdateProfileListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected JsonResponse doInBackground(Void... params) {
        // The response is returned as the task result, so onPostExecute gets it directly without a
        // field.
        return Communication.updateProfile(request);
    }

    @Override
    protected void onPostExecute(JsonResponse jsonResponse) {
        // There are three outcomes: success, failure with the server's code (for example, a
        // response whose server status is 400 gives onUpdateProfileFail(400)), and failure with 0.
        if (jsonResponse != null && jsonResponse.isSuccessfull()) {
            listener.onUpdateProfileSuccess();
        } else if (jsonResponse != null && jsonResponse.getStatusCodeFromServer() != null) {
            listener.onUpdateProfileFail(jsonResponse.getStatusCodeFromServer());
        } else {
            // no status code available, reason unknown
            listener.onUpdateProfileFail(0);
        }
    }

}
