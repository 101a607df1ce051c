/*
 * Plain value holder for one saved spot: a school, a structure and a floor string plus an int id,
 * with a getter and setter for each and a toString that joins the three strings.
 */
package com.rentevel.crowdpark;

public class Favorite {

    private String _floor;
    private String _structure;
    private String _school;
    private int _id;

    /**
     * Leaves all three strings null and the id at 0 until the setters fill them.
     */
    public Favorite() {}

    /**
     * The id is not set here and stays 0 unless set_id is called later.
     */
    public Favorite(String school, String structure, String floor) {
        this._school = school;
        this._structure = structure;
        this._floor = floor;
    }

    public int get_id() { return _id; }
    public void set_id(int id) { this._id = id; }

    public String get_floor() {
        return _floor;
    }
    public void set_floor(String floor) {
        this._floor = floor;
    }

    public String get_structure() {
        return _structure;
    }
    public void set_structure(String structure) {
        this._structure = structure;
    }

    public String get_school() { return _school; }
    public void set_school(String school) { this._school = school; }

    /**
     * Null fields print as the word null, e.g. "School: null, Structure: X, Floor: Y".
     */
    public String toString() {
        return "School: " + _school + ", Structure: " + _structure + ", Floor: " + _floor;
    }
}
