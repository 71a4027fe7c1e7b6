/*
 * Default language code, taken from Language.EN.
 */
package com.solriren.b2b.repository;

import com.solriren.b2b.constant.Language;

/**
 * Language selection defaults.
 */
public class LanguageRepository {
    public static final String DEFAULT_CODE = Language.EN;
}
