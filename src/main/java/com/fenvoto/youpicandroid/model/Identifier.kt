/*
 * Names a resource by id together with its type, so equal ids of different types stay distinct.
 */
package com.fenvoto.youpicandroid.model

data class Identifier(val id: Long, val type: ResourceType)
