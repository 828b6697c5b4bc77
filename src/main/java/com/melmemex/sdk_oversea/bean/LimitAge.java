/*
 * Gson-mapped age limit read from the JSON key "age".
 */
package com.melmemex.sdk_oversea.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LimitAge
{
	@Expose
	@SerializedName ("age")
	private int age;

	public LimitAge()
	{
	}

	public LimitAge(int age)
	{
		this.age = age;
	}

	public int getAge()
	{
		return age;
	}

	/**
	 * Any positive age counts as a limit: 18 gives true, while 0 or a negative value gives false.
	 * The no-argument constructor leaves age at 0.
	 */
	public boolean hasAgeLimit()
	{
		return age > 0;
	}

	public void setAge(int age)
	{
		this.age = age;
	}
}
