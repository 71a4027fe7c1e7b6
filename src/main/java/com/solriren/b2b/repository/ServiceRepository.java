/*
 * Default learning service code, taken from ServiceCode.EN.
 */
package com.solriren.b2b.repository;

import com.solriren.b2b.constant.ServiceCode;

/**
 * Learning service selection defaults.
 */
public class ServiceRepository {
    public static final String DEFAULT_CODE = ServiceCode.EN;
}
