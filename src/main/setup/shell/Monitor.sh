#!/bin/sh
# Performance Monitor of the server at ${host.name}:${port.number}
exec "${jre}" -cp "${install.path}/lib/${main.jar}.${jar}" Monitor "$@"
