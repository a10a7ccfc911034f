/*
 * Turns an asynchronous JSON completion into a call to onSuccess or onError. A transport exception
 * is passed through unchanged. A body whose "error" member is 0 is wrapped in Json for onSuccess.
 * Any other error code becomes an AlcatelException carrying that code and the body. A null body
 * becomes AlcatelException(ERROR_CODE_FAILED).
 */
package com.orange.airboxflybox.provider.alcatel;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.orange.airboxflybox.exception.AlcatelException;

abstract class JsonCallback implements FutureCallback<JsonObject> {

    @Override
    public void onCompleted(Exception e, JsonObject result) {
        if (e != null) {
            //exception occurred while transmitting
            onError(e);
        } else if (result != null) {
            // The body's "error" member holds the device status, and 0 means the command
            // succeeded.
            int status = result.get("error").getAsInt();
            if (status == 0) {
                //succesfully executed
                onSuccess(new Json(result));
            } else {
                //generic error
                onError(new AlcatelException(status, result));
            }
        } else {
            //empty result
            onError(new AlcatelException(AlcatelException.ERROR_CODE_FAILED));
        }
    }

    public abstract void onSuccess(Json result);

    public abstract void onError(Exception exception);
}
