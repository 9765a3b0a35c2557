/*
 * PolygonCanvas subtype that adds no members or behaviour of its own.
 */
package com.syrero.polygonmaker.model;

public class FlexiblePolygonCanvas extends PolygonCanvas {
}
