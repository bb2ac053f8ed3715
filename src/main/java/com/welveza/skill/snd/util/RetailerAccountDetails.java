/*
 * Carries one retailer's agent, brand, location and bank account details, and can be passed
 * between Android components as a Parcelable. writeToParcel writes eight strings as one array in a
 * fixed order, and the Parcel constructor reads them back into fields by index, so the two orders
 * must stay identical.
 */
package com.welveza.skill.snd.util;

import android.os.Parcel;
import android.os.Parcelable;

public class RetailerAccountDetails implements Parcelable
{
    String agentname;
    String agentcode;
    String brand;
    String location;
    String account_no;
    String bank;
    String ifsc_code;
    String branchcode;
    boolean showLogo;

    public RetailerAccountDetails(String agentname, String agentcode, String brand, String location, String account_no, String bank, String ifsc_code,boolean showLogo,String branchcode)
    {
        this.agentname = agentname;
        this.agentcode = agentcode;
        this.brand = brand;
        this.location = location;
        this.account_no = account_no;
        this.bank = bank;
        this.ifsc_code = ifsc_code;
        this.showLogo = showLogo;
        this.branchcode = branchcode;
    }
    public RetailerAccountDetails(Parcel in)
    {
        // The size of 8 must match the length of the array that writeToParcel writes, because
        // readStringArray requires the given array to have the same length as the stored one.
        String[] data = new String[8];

        in.readStringArray(data);
        this.agentname = data[0];
        this.agentcode = data[1];
        this.brand = data[2];
        this.location = data[3];
        this.account_no = data[4];
        this.bank = data[5];
        this.ifsc_code = data[6];
        this.branchcode = data[7];
    }

    public String getAgentname()
    {
        return agentname;
    }

    public String getAgentcode()
    {
        return agentcode;
    }

    public String getBrandName()
    {
        return brand;
    }

    public String getLocationName()
    {
        return location;
    }

    public String getAccount_no()   { return account_no;  }

    public String getBank() {    return bank;  }

    public String getIfsc_code(){    return ifsc_code;    }

    public boolean getshowLogo(){    return showLogo;    }

    public String getBranchCode(){    return branchcode;    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel; newArray
     * supplies correctly typed arrays.
     */
    public static final Creator CREATOR = new Creator()
    {

        public RetailerAccountDetails createFromParcel(Parcel in)
        {
            return new RetailerAccountDetails(in);
        }

        public RetailerAccountDetails[] newArray(int size)
        {
            return new RetailerAccountDetails[size];
        }
    };


    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is agentname, agentcode, brand, location, account_no, bank, ifsc_code,
        // branchcode, at indexes 0 to 7, and the Parcel constructor mirrors it.
        dest.writeStringArray(new String[]{this.agentname,this.agentcode,this.brand,this.location,this.account_no,this.bank,this.ifsc_code,this.branchcode});
    }
}
