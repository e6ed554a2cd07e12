// Stand-in for the host engine: query selection.
package com.zenvatra.models;

public class Selection {
}
