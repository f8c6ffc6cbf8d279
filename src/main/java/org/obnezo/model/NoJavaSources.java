package org.obnezo.model;

/*
 * Empty placeholder class.
 */
@SuppressWarnings("all")
public class NoJavaSources {

}
