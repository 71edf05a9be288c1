package com.telvitor.ble_bracelet_04.info;

/**
 * A light group: the group part (id, name, selected) of the light rows that LightInfo holds.
 */
public class LightGroupInfo extends LightInfo {
}
