/*
 * An empty class with no fields or methods; instances carry only their type.
 */
package com.prilanor.translate.screen.model;

public class Placeholder {
}
