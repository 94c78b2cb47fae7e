package br.com.evbevio.model

// Classe para a resposta de TrackUrl
data class TrackUrlResponse(
    val data: TrackUrl?
)
