// Stand-in for the host engine: user authority.
package com.zenvatra.models.security;

public record Role(String authority) {
}
