package com.rendara.sdk.cambase.model;

/**
 * The camera's SIM card, for cameras that carry one.
 */
public class CamSimCard {
}
