package com.galmeto.sysreadout.monitor

// parseUdp4 (DnsVpnService.kt) fills the same fields with one IPv4/UDP packet: srcIp and dstIp as
// InetAddresses, the two ports, and payload as the UDP payload's ByteArray; add and swap then go unused.
// Indexed min-heap: srcIp holds the values by slot, dstIp maps slot to handle,
// payload maps handle to slot (or to the next free handle), srcPort is the size
// and dstPort the first free handle.
class UdpPacket {

    var dstIp: Any?   = null
    var dstPort       = 0
    var payload: Any? = null
    var srcIp: Any?   = null
    var srcPort       = 0

    fun add(value: Int): Int {
        val oldHeap = srcIp as IntArray
        if (srcPort + 1 > oldHeap.size) {
            val cap             = oldHeap.size * 2
            val newHeap         = IntArray(cap)
            val newSlotToHandle = IntArray(cap)
            oldHeap.copyInto(newHeap)
            (dstIp as IntArray).copyInto(newSlotToHandle)
            srcIp = newHeap
            dstIp = newSlotToHandle
        }
        val slot = srcPort++

        val capacity = (payload as IntArray).size
        if (dstPort >= capacity) {
            val newHandleToSlot = IntArray(capacity * 2){ it + 1 }
            (payload as IntArray).copyInto(newHandleToSlot)
            payload = newHandleToSlot
        }
        val handle       = dstPort
        val handleToSlot = payload as IntArray
        dstPort          = handleToSlot[handle]

        val heap             = srcIp as IntArray
        heap[slot]           = value
        (dstIp as IntArray)[slot] = handle
        handleToSlot[handle] = slot
        var i = slot; while (i > 0) {
            val p = ((i + 1) shr 1) - 1
            if (heap[p] <= value) break
            swap(p, i)
            i = p
        }
        return handle
    }

    fun swap(i: Int, j: Int) {
        val heap         = srcIp as IntArray
        val slotToHandle = dstIp as IntArray
        val handleToSlot = payload as IntArray
        val tmp = heap[i]
        heap[i] = heap[j]
        heap[j] = tmp
        val tmpHandle   = slotToHandle[i]
        slotToHandle[i] = slotToHandle[j]
        slotToHandle[j] = tmpHandle
        handleToSlot[slotToHandle[i]] = i
        handleToSlot[slotToHandle[j]] = j
    }
}
