/*
 * Pairs a plan feature's icon string with its description text.
 */
package com.fenvoto.youpicandroid.view

class PlanFeature(val icon: String, val desc: String)
