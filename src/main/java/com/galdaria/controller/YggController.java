/*
 * Exposes root-level .json endpoints, one for each wallet operation: player info, wager, end,
 * cancel, append result, campaign payout and balance. Each one hands every request parameter, as a
 * name-to-value map, to the matching YggService method and returns its ReturnModel as JSON.
 */
package com.galdaria.controller;

import com.galdaria.common.ReturnModel;
import com.galdaria.service.YggService;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/", produces = "application/json;charset=UTF-8")
public class YggController {


    private static final Logger log = LogManager.getLogger();

    @Autowired
    private YggService yggService;

    @RequestMapping("/playerinfo.json")
    public ReturnModel playerInfo(@RequestParam Map<String, String> params) {
        // No parameter is checked here. With a Map<String, String> binding, Spring keeps only the
        // first value of a repeated name, and any validation rests with YggService.
        return yggService.playerInfo(params);
    }


    @RequestMapping("/wager.json")
    public ReturnModel wager(@RequestParam Map<String, String> params) {
        // Every endpoint below has this same pass-through shape, so a new request field needs no
        // change in this class.
        return yggService.wager(params);
    }


    @RequestMapping("/endwager.json")
    public ReturnModel endWager(@RequestParam Map<String, String> params) {
        return yggService.endWager(params);
    }

    @RequestMapping("/cancelwager.json")
    public ReturnModel cancelWager(@RequestParam Map<String, String> params) {
        return yggService.cancelWager(params);
    }

    @RequestMapping("/appendwagerresult.json")
    public ReturnModel appendWagerResult(@RequestParam Map<String, String> params) {
        return yggService.appendWagerResult(params);
    }

    @RequestMapping("/campaignpayout.json")
    public ReturnModel campaignPayout(@RequestParam Map<String, String> params) {
        return yggService.campaignPayout(params);
    }

    @RequestMapping("/getbalance.json")
    public ReturnModel getBalance(@RequestParam Map<String, String> params) {
        return yggService.getBalance(params);
    }


}
