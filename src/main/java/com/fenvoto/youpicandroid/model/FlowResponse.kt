package com.fenvoto.youpicandroid.model

// types: ordered element type -> count, the consecutive segments of flow (ids)
class FlowResponse(val cursor: String?, val flow: List<Any>, val types: Map<ElementType, Int>, val resource: Response?)
