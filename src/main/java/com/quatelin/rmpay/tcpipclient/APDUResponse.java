package com.quatelin.rmpay.tcpipclient;

import com.quatelin.rmpay.reader.acr122l.ReaderCommands;

/**
 * Includes functions used when processing and retrieving basic information from an APDUCommand
 * response.
 * 
 * @see APDUCommand
 */
public class APDUResponse {

    /**
     * Hex text of the reply. It is never changed after construction.
     */
    private String commandResponse;

    /**
     * Extracts the ReaderCommands.CommandResponseStatus from an APDUCommand response. For more
     * information on the codes returned, see the NXP APDU specification and the ACR122 API
     * specification.
     * 
     * @param samInterface An instance of a SAM Interface
     * @param response The APDUCommand response used to extract the status
     * @return An instance of the ReaderCommands.CommandResponseStatus or
     *         CommandResponseStatus.INDETERMINATE if the status cannot be determined
     * @see ReaderCommands
     * @see ReaderCommands.SAMInterface
     */
    public static ReaderCommands.CommandResponseStatus extractCommandStatus(ReaderCommands
                                                                                    .SAMInterface
                                                                                    samInterface,
                                                                            APDUResponse response) {
        // A null response gives INDETERMINATE without calling ReaderCommands. A non-null response
        // passes its hex string on as is, even when that string is null.
        return response != null ? ReaderCommands.extractCommandStatus(samInterface,
                response.getCommandResponse()) : ReaderCommands.CommandResponseStatus.INDETERMINATE;
    }

    /**
     * Creates an instance of APDUResponse response initialised with the command response.
     * 
     * @param commandResponse An APDUCommand response in hexadecimal format.
     */
    public APDUResponse(String commandResponse) {
        // Stored as given. Neither null nor the hex format is checked here.
        this.commandResponse = commandResponse;
    }

    /**
     * @return The APDUResponse in a hexidecimal format.
     */
    public String getCommandResponse() {
        return commandResponse;
    }
}
