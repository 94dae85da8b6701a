/*
 * Application subclass that keeps a static reference to itself so other code can reach shared
 * in-memory state: a public click map, a product id and an integration map, all lost when the
 * process ends.
 */
package com.quamevan.cuse.application;

import android.app.Application;

import java.util.HashMap;

/**
 * 系统入口类
 */
public class MyAppAplication extends Application
{

	public HashMap<String, String> mapclick = new HashMap<String, String>();

	private String productId;
	private HashMap<String, String> integrationmap;

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public HashMap<String, String> getIntegrationmap()
	{
		return integrationmap;
	}

	public void setIntegrationmap(HashMap<String, String> integrationmap)
	{
		this.integrationmap = integrationmap;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// After this runs, getInstance returns the object the system created.
		instance = this;
	}

	private static MyAppAplication instance;

	public static MyAppAplication getInstance()
	{
		if (instance == null)
		{
			instance = new MyAppAplication();
		}

		return instance;
	}

}
