/*
 * Forwards each Resource from a flow to the HomeViewModel: Loading and Failure go to its handlers,
 * while Success only logs the list size.
 */
package com.dorroro.home.ui.home.viewmodel

import resource.Failure
import resource.Loading
import resource.Resource
import resource.Success
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger

class LoadWhatsNextCollector(
    private val model: HomeViewModel
):FlowCollector<Resource<List<*>>?>{
    override suspend fun emit(value: Resource<List<*>>?) {
        if(value is Loading){
            model.onLoading(value)
        }
        if(value is Failure){
            model.onFailure(value.error)
        }
        // value.data!! throws if a Success carries null data, and a null emission matches no
        // branch at all.
        if(value is Success){
            AppLogger.logger("LoadWhatnext "+value.data!!.size)
        }
    }

}
