/*
 * A rating summary subtype that adds no fields or behaviour to RatingSummary.
 */
package co.galtalin.api.client.model.place.rating;

public class ProviderRatingSummary extends RatingSummary {

}
