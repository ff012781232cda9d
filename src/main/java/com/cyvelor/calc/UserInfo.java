/*
 * Holds one user's profile values as public fields that callers read and write directly. The
 * constructor shown sets all thirteen fields, so the default age of 25 is always replaced.
 */
package com.cyvelor.calc;

import java.util.Date;

public class UserInfo {
	public long id;
	public String name;
	public String surname;
	public int gender;
	public double minhr;
	public double maxhr;
	public double weight;
	public double growth;
	public Date birth;
	public String image;
	public double lactatetr;
	public String info;
	public double age = 25;
	
	
	UserInfo(long id, String name,
			String surname, int gender,
			double minhr, double maxhr,
			double weight, double growth,
			String info, Date birth, String image, double lactatetr,
			double age) {
		this.id = id;
		this.gender = gender;
		this.name = name;
		this.surname = surname;
		this.maxhr = maxhr;
		this.minhr = minhr;
		this.weight = weight;
		this.info = info;
		this.birth = birth;
		this.growth = growth;
		this.image = image;
		this.lactatetr = lactatetr;
		this.age = age;
	}
}
