package com.talrero.parafaithhlibrary.framework;

/**
 * Point of sale of the device. The app only declares a field of this type.
 */
public class PointOfSale {
}
