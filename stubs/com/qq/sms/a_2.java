/*
 * Stand-in for the SMS billing SDK's controller, which no registry serves. It only lets the
 * purchase dialog build its message: it names the standard send path, and gives the service
 * code, the destination and the handset fields from the MIDlet's properties. It never reports
 * a payment; the send itself goes through the host's SMS connection.
 */
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class a_2
{
    /* The MIDlet whose properties describe the service */
    private MIDlet midlet;

    public a_2(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    /* Sending method of this terminal: 0 is the standard path */
    public int f()
    {
        return 0;
    }

    /* Service code and destination number of price point index */
    public String[] a(int index)
    {
        return new String[]{property("SMS-Code", "") + index, property("SMS-Number", "10000")};
    }

    /* Messages of the X+ method: not offered by this stand-in */
    public String[] a(int price, int serviceId)
    {
        return null;
    }

    /* Handset fields of the payload */
    public String a()
    {
        return property("MIDlet-Name", "");
    }

    public String b()
    {
        return property("MIDlet-Version", "");
    }

    public String c()
    {
        return property("MIDlet-Vendor", "");
    }

    public String d()
    {
        return String.valueOf(System.getProperty("microedition.platform"));
    }

    public String e()
    {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private String property(String key, String fallback)
    {
        String value = midlet == null ? null : midlet.getAppProperty(key);
        return value == null ? fallback : value;
    }
}
