/*
 * Five image size levels, whose ordinals rise from tiny to huge.
 */
package com.fenvoto.youpicandroid.model

enum class ImageSize { tiny, small, medium, large, huge }
