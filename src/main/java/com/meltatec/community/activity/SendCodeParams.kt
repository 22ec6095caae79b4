/*
 * A HashMapNull subtype that adds no members of its own.
 */
package com.meltatec.community.activity

import com.meltatec.community.networks.HashMapNull

class SendCodeParams : HashMapNull()
