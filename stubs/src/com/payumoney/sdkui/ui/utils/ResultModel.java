// Stand-in for the PayUmoney payment SDK (com.payumoney.*), which no registry serves. What the
// payment screen returns under the extra "result" when the payment ended without a gateway
// response, for example when the user left the screen.
package com.payumoney.sdkui.ui.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultModel implements Parcelable {

    /** Why the payment ended: a message for the user and the raw response, if any. */
    public static class ResultError {
        private final String message;
        private final String transactionResponse;

        public ResultError(String message, String transactionResponse) {
            this.message = message;
            this.transactionResponse = transactionResponse;
        }

        public String getMessage() {
            return message;
        }

        public String getTransactionResponse() {
            return transactionResponse;
        }
    }

    private ResultError error;

    public ResultModel(ResultError error) {
        this.error = error;
    }

    public ResultError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error != null ? 1 : 0);
        if (error != null) {
            dest.writeString(error.getMessage());
            dest.writeString(error.getTransactionResponse());
        }
    }

    public static final Creator<ResultModel> CREATOR = new Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel in) {
            if (in.readInt() == 0) {
                return new ResultModel(null);
            }
            return new ResultModel(new ResultError(in.readString(), in.readString()));
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };
}
