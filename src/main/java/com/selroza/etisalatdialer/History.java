/*
 * One called-number record, with contact name, dialed number and call time text, stored as JSON
 * history.
 */
package com.selroza.etisalatdialer;

public class History {

    public String Name;
    public String Number;
    public String Time;

    public History(String name, String number,String time) {
        this.Name = name;
        this.Number = number;
        this.Time = time;
    }

}
