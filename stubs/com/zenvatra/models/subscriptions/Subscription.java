// Stand-in for the host engine: subscription.
package com.zenvatra.models.subscriptions;

public class Subscription {
}
