/*
 * Plain holder pairing a name with a phone number, both set in the constructor.
 */
package com.selroza.etisalatdialer;

public class Favourite
{
    public String Name;
    public String Number;

    public Favourite(String mName, String mNumber) {
        this.Name = mName;
        this.Number = mNumber;
    }

}
