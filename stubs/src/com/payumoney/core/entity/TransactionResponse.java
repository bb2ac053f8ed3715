// Stand-in for the PayUmoney payment SDK (com.payumoney.*), which no registry serves. The outcome
// of one payment that the payment screen returns to the calling activity.
package com.payumoney.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResponse implements Parcelable {

    public enum TransactionStatus { SUCCESSFUL, FAILED }

    private TransactionStatus transactionStatus;
    private String payuResponse;
    private String transactionDetails;

    /**
     * payuResponse is the gateway's JSON, whose "result" object holds the payment's fields;
     * transactionDetails is what the merchant's return page answered.
     */
    public TransactionResponse(TransactionStatus transactionStatus, String payuResponse, String transactionDetails) {
        this.transactionStatus = transactionStatus;
        this.payuResponse = payuResponse;
        this.transactionDetails = transactionDetails;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public String getPayuResponse() {
        return payuResponse;
    }

    public String getTransactionDetails() {
        return transactionDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionStatus.name());
        dest.writeString(payuResponse);
        dest.writeString(transactionDetails);
    }

    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(TransactionStatus.valueOf(in.readString()), in.readString(), in.readString());
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };
}
