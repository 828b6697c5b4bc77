// Stands in for Google Play in-app billing's result of one billing call (a response code and a
// message). Codes as Google Play answers them: 0 ok, 1 user cancelled, 4 item unavailable,
// 7 item already owned, 8 item not owned.
package com.melmemex.sdk_oversea.pay.billing.iab;

/**
 * The answer of one call to the billing stand-in; 0 is success, any other response a failure.
 */
public final class IabResult {

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
