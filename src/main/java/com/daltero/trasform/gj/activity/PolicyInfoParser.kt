package com.daltero.trasform.gj.activity

import com.daltero.trasform.gj.loginAndVip.model.PolicyInfoModel

// Subclassed so the parser can read PolicyInfoModel from its generic supertype.
class PolicyInfoParser : rxhttp.wrapper.parse.SimpleParser<PolicyInfoModel>()
