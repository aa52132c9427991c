// Stand-in for a shrunk protobuf adapter in com.explorestack.protobuf.adcom.
package com.explorestack.protobuf.adcom

class d_2(val kind: Int)
