package com.hp.systinet.pushnotification.api;

import com.hp.systinet.license.features.LmFeatures;

/**
 * Classes that are implementing this interface can provide the minimal LmFeature that is needed to access the 
 * instance implementing class.
 */
public interface ProductFeatureEnforcer {

	/**
	 * Returns the minimal LmFeature that is needed to access the instance implementing this interface or null if 
	 * no license is needed.
	 * 
	 * @return The LmFeature that is needed to access the instance of this interface or null if no license is needed.
	 */
	public LmFeatures.LmFeature getRequiredFeature();
}
