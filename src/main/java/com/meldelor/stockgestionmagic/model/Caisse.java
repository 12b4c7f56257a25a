/*
 * Empty model type declaring no fields, constructors or methods.
 */
package com.meldelor.stockgestionmagic.model;

public class Caisse {
}
