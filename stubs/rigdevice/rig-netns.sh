#!/bin/bash
# STAND-IN helper, not product code: makes a network namespace "rig" that only this machine uses,
# with a veth pair (rigpc 169.254.77.1, rigdev 169.254.77.2, .3 and .4, a /16 with broadcast
# 169.254.255.255 as the XPort query takes it) and lo, and starts the device stand-ins in it: an SIP
# with an SPC-7000 chain on 169.254.77.2 and one with an SPC-5000 on 169.254.77.3, and the IntelleCal
# stand-in on .4. Discovery broadcasts of programs run in the namespace (ip netns exec rig ...) go out
# rigpc only and never reach this machine's eth0.
# usage: stubs/rigdevice/rig-netns.sh [parameter file of .2] [parameter file of .3]   (run as root from
# the repo root, after mvn compile; RIG_NS names the namespace, default "rig")
set -e
rig=${RIG_NS:-rig}
ip netns del $rig 2>/dev/null || true
ip netns add $rig
ip -n $rig link set lo up
ip -n $rig link add rigpc type veth peer name rigdev
ip -n $rig addr add 169.254.77.1/16 broadcast 169.254.255.255 dev rigpc
ip -n $rig addr add 169.254.77.2/16 broadcast 169.254.255.255 dev rigdev
ip -n $rig addr add 169.254.77.3/16 broadcast 169.254.255.255 dev rigdev
ip -n $rig link set rigpc up
ip -n $rig link set rigdev up
ip -n $rig addr add 169.254.77.4/16 broadcast 169.254.255.255 dev rigdev   # IntelleManager / IntelleCal stand-in
ip netns exec $rig java -cp target/classes intellecal.IntelleCalStandIn 169.254.77.4 &
exec ip netns exec $rig java -cp target/classes rigdevice.RigDeviceStandIn \
    169.254.77.2 "${1:-stubs/rigdevice/sip.properties}" 169.254.77.3 "${2:-stubs/rigdevice/sip5000.properties}"
