/*
 * Contract for views: build children, attach listeners, set properties, initialize, and give a
 * layout id.
 */
package com.solriren.nobug.core;

public interface IBaseView {

    void createChildren();

    void configureListener();

    void setProperties();

    void initialize();

    int getLayoutContentView();
}
