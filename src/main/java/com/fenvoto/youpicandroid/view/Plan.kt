/*
 * Holds one subscription plan's name, index, prices, product ids and feature list.
 */
package com.fenvoto.youpicandroid.view

class Plan(val name: String,
           val index: Int,
           val userFlag: Int,
           val monthPrice: Int,
           val yearPrice: Int,
           val monthlyId: String,
           val yearlyId: String,
           val features: Array<PlanFeature>)
