/*
 * Answer type of activatePromoCode; it adds no fields to RawApiAnswer.
 */
package ru.quatero.leader.communicator;

public class RawActivatePromocode extends RawApiAnswer {
}
